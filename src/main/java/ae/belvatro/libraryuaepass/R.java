package ae.belvatro.libraryuaepass;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
    }

    public static final class id {
        public static final int authenticationWebView = 2131230838;
        public static final int signingWebView = 2131230980;
        private id() {}
    }

    public static final class layout {
        public static final int authenticationDialog = 2131427390;
        public static final int signingDialog = 2131427395;
        private layout() {}
    }

    public static final class string {
        private string() {}
    }
}
