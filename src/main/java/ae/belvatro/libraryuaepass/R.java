package ae.belvatro.libraryuaepass;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
    }

    public static final class id {
        public static final int idFirst = 2131230838;
        public static final int idSecond = 2131230980;
        private id() {}
    }

    public static final class layout {
        public static final int layoutFirst = 2131427390;
        public static final int layoutSecond = 2131427395;
        private layout() {}
    }

    public static final class string {
        private string() {}
    }
}
