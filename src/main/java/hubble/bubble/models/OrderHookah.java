/*
 * Collects the choices for one hookah order (type, hookah, taste, tobacco and charcoal counts,
 * oven and extra-service flags) together with the oven and charcoal unit prices. getPrice combines
 * them into a total. It is a plain mutable holder, so any unit price not set before getPrice is
 * read counts as zero. Type, taste and additionalService take no part in the total.
 */
package hubble.bubble.models;

public class OrderHookah {
    private HookahType type;
    private Hookah hookah;
    private Taste taste;
    private int tobaccoCount;
    private int charcoalCount;
    private boolean hasOven;
    private boolean additionalService;
    private double ovenPrice;
    private double charcoalPrice;

    public OrderHookah() {
    }

    /**
     * Tobacco price times portions, plus charcoal price times pieces, plus the oven when chosen.
     */
    public double getPrice() {
        // With no hookah chosen, the tobacco part is 0 and no exception is thrown. Example: hookah
        // price 10.0 with tobaccoCount 2, charcoalPrice 1.5 with charcoalCount 3, and the oven on
        // at 5.0 give 20.0 + 4.5 + 5.0 = 29.5.
        double price = hookah != null ? hookah.getPrice() * tobaccoCount : 0;
        price += charcoalPrice * charcoalCount;
        if (hasOven) price += ovenPrice;
        return price;
    }

    public HookahType getType() {
        return type;
    }

    public void setType(HookahType type) {
        this.type = type;
    }

    public Hookah getHookah() {
        return hookah;
    }

    public void setHookah(Hookah hookah) {
        this.hookah = hookah;
    }

    public Taste getTaste() {
        return taste;
    }

    public void setTaste(Taste taste) {
        this.taste = taste;
    }

    public int getTobaccoCount() {
        return tobaccoCount;
    }

    public void setTobaccoCount(int tobaccoCount) {
        this.tobaccoCount = tobaccoCount;
    }

    public int getCharcoalCount() {
        return charcoalCount;
    }

    public void setCharcoalCount(int charcoalCount) {
        this.charcoalCount = charcoalCount;
    }

    public boolean isHasOven() {
        return hasOven;
    }

    public void setHasOven(boolean hasOven) {
        this.hasOven = hasOven;
    }

    public boolean isAdditionalService() {
        return additionalService;
    }

    public void setAdditionalService(boolean additionalService) {
        this.additionalService = additionalService;
    }

    public double getOvenPrice() {
        return ovenPrice;
    }

    public void setOvenPrice(double ovenPrice) {
        this.ovenPrice = ovenPrice;
    }

    public void setCharcoalPrice(double charcoalPrice) {
        this.charcoalPrice = charcoalPrice;
    }
}
