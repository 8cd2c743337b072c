package uts.sdk.modules.qntSocialShare;

public final class R {
    public static final class xml {

        private xml() {
        }

        public static int qnt_social_share_filepaths = 2132082700;
    }

    private R() {
    }
}
