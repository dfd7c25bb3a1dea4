package ralrizo.tytlib;

public final class R {
    public static final class string {
        public static final int tytlib_cur_language = 0x7f040018;
        public static final int tytlib_share_via = 0x7f040019;
    }
}
