package uts.sdk.modules.uniWebView;

public final class R {
    public static final class string {

        private string() {
        }
        public static int uniappx_webview_certificate_continue = 2131886976;
        public static int uniappx_webview_choose_an_action = 2131886977;
        public static int uniappx_webview_no_camera_permission = 2131886978;
        public static int uniappx_webview_no_location_permission = 2131886979;
        public static int uniappx_webview_safety_warning = 2131886980;
    }

    private R() {
    }
}
