package arb.mhm.arbbarcode;

public final class R {
    private R() {}

    public static final class id {
        public static int switch_flashlight_off = 2131364243;
        public static int switch_flashlight_on = 2131364244;
        public static int zxing_barcode_scanner = 2131365063;

        private id() {}
    }

    public static final class layout {
        public static int arb_barcode = 2131558436;

        private layout() {}
    }

    public static final class string {
        public static int app_name = 2131886288;

        private string() {}
    }
}
