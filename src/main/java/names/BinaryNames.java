package names;

import com.tools.frp.annotation.FrpType;

public class BinaryNames {
    private static final String[] CONFIG_FILE_NAMES = {"frpc.ini", "frps.ini"};

    /**
     * The config file of frpc (0) or frps (1); its default copy ships as asset "def_" + this name.
     */
    public static String configFileName(@FrpType int type) {
        return CONFIG_FILE_NAMES[type];
    }
}
