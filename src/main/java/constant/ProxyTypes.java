package constant;

public class ProxyTypes {
    /**
     * Same order as the add dialog's type spinner entries (R.array.proxy_types).
     */
    public static final String[] TYPES = {"tcp", "udp", "http", "https", "stcp", "xtcp"};
}
