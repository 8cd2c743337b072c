package uts.sdk.modules.qntNotification;

public final class R {
    private R(){}
}
