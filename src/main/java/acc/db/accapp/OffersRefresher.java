package acc.db.accapp;

public final class OffersRefresher implements Runnable {
    public final int mode;
    public final OffersMaterials offers;
    public final boolean enabled;


    public OffersRefresher(OffersMaterials offers,boolean enabled,int mode) {
        this.mode=mode;
        this.offers = offers;
        this.enabled=enabled;
    }

    @Override
    public final void run() {
        // Mode 0 is gated by isPromptEnabled and any other mode by isPrintEnabledDefault. The form
        // is cleared only when enabled is also true.
        switch (mode) {
            case 0:
                if (enabled && SettingsStore.isPromptEnabled) offers.clearForm();
                break;
            default:
                if (enabled && SettingsStore.isPrintEnabledDefault) offers.clearForm();
                break;
        }
    }
}
