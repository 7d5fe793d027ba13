/*
 * Holds the outcome of pricing one item, either a priced result with its damage figures, previous
 * repair count and factor breakdown, or a rejection. A rejection carries a key and optional
 * argument, zeroed numbers and no breakdown. ok() tells the two apart by whether the rejection key
 * is null. remaining and remainingPercent are derived from damage and max durability rather than
 * stored. RepairLog reads the percent, the repair count and the breakdown's tier from it.
 */
package net.zenreren.repair;

/**
 * The result of pricing one item in one shop. It carries a {@link Breakdown} so
 * that the factors behind the number can be shown.
 */
public final class Quote {

    /**
     * In quotes from RepairCostCalculator, this is already rounded to two decimals and raised to
     * the configured minimum cost.
     */
    private final double cost;
    private final int damage;
    private final int maxDurability;
    private final int previousRepairs;
    /** Non-null when the item cannot be repaired at all; the cost is then 0. */
    private final String rejection;
    /**
     * Detail for the rejection message, such as the tier name for "tier-not-allowed"; otherwise
     * null.
     */
    private final String rejectionArg;
    /**
     * Null for rejected quotes, so callers must check it, as RepairLog does before reading the
     * tier.
     */
    private final Breakdown breakdown;

    public Quote(double cost, int damage, int maxDurability, int previousRepairs,
                 String rejection, String rejectionArg, Breakdown breakdown) {
        this.cost = cost;
        this.damage = damage;
        this.maxDurability = maxDurability;
        this.previousRepairs = previousRepairs;
        this.rejection = rejection;
        this.rejectionArg = rejectionArg;
        this.breakdown = breakdown;
    }

    public static Quote rejected(String rejection, String arg) {
        // Every number is zero, so remainingPercent takes its zero-max branch and returns 0.
        return new Quote(0, 0, 0, 0, rejection, arg, null);
    }

    public boolean ok() {
        return rejection == null;
    }

    /** Durability left on the item as it was quoted. */
    public int remaining() {
        // Not clamped; it would go negative if damage ever exceeded max durability.
        return maxDurability - damage;
    }

    public int remainingPercent() {
        // Guards against dividing by zero, which is the case for every rejected quote.
        if (maxDurability <= 0) {
            return 0;
        }
        // For example, max 1561 and damage 400 leave 1161, and 116100 / 1561 ≈ 74.37 rounds to 74.
        return (int) Math.round(100.0 * remaining() / maxDurability);
    }

    public double cost() {
        return cost;
    }

    public int damage() {
        return damage;
    }

    public int maxDurability() {
        return maxDurability;
    }

    public int previousRepairs() {
        return previousRepairs;
    }

    public String rejection() {
        return rejection;
    }

    public String rejectionArg() {
        return rejectionArg;
    }

    public Breakdown breakdown() {
        return breakdown;
    }

    /** The individual factors behind {@link #cost()}, for display. */
    public static final class Breakdown {
        /**
         * The tier name from tierOf, such as "IRON", "ELYTRA" or the special tier.
         */
        private final String tier;
        private final double baseValue;
        private final double typeMultiplier;
        private final double enchantSurcharge;
        /**
         * Damage divided by max durability, capped at 1. curveFactor is this ratio raised to the
         * configured curve exponent.
         */
        private final double damageRatio;
        private final double curveFactor;
        private final double shopMultiplier;
        /**
         * The lowest multiplier among the player's matching discount permissions, or 1.0 when none
         * match.
         */
        private final double discount;
        /**
         * The multiplier the pricing config gives for the item's previous repair count.
         */
        private final double workPenalty;

        public Breakdown(String tier, double baseValue, double typeMultiplier, double enchantSurcharge,
                         double damageRatio, double curveFactor, double shopMultiplier,
                         double discount, double workPenalty) {
            this.tier = tier;
            this.baseValue = baseValue;
            this.typeMultiplier = typeMultiplier;
            this.enchantSurcharge = enchantSurcharge;
            this.damageRatio = damageRatio;
            this.curveFactor = curveFactor;
            this.shopMultiplier = shopMultiplier;
            this.discount = discount;
            this.workPenalty = workPenalty;
        }

        public String tier() { return tier; }
        public double baseValue() { return baseValue; }
        public double typeMultiplier() { return typeMultiplier; }
        public double enchantSurcharge() { return enchantSurcharge; }
        public double damageRatio() { return damageRatio; }
        public double curveFactor() { return curveFactor; }
        public double shopMultiplier() { return shopMultiplier; }
        public double discount() { return discount; }
        public double workPenalty() { return workPenalty; }
    }
}
