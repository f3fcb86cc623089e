/*
 * Stand-in for the native frp core (libfrp): the real tunnelling engine can't run on the JVM, so
 * this one opens no connection. It reads the config as the core would, fails as the core does on a
 * config it can't use, and writes its start and stop lines through the registered FrpLogListener.
 */
package libfrp;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Libfrp {
    private static final Pattern SECTION = Pattern.compile("^\\s*\\[([^\\]]+)\\]\\s*$", Pattern.MULTILINE);

    private static volatile FrpLogListener listener;

    public static void setFrpLogListener(FrpLogListener frpLogListener) {
        listener = frpLogListener;
    }

    public static void runFrpc(String configPath, String version) {
        run("frpc", configPath, version);
    }

    public static void runFrps(String configPath, String version) {
        run("frps", configPath, version);
    }

    public static void stopFrpc(String version) {
        log("frpc " + version + " stopped");
    }

    public static void stopFrps(String version) {
        log("frps " + version + " stopped");
    }

    private static void run(String name, String configPath, String version) {
        String config;
        try {
            config = new String(Files.readAllBytes(Paths.get(configPath)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException("can't read config file " + configPath, e);
        }
        Matcher matcher = SECTION.matcher(config);
        StringBuilder proxies = new StringBuilder();
        boolean common = false;
        while (matcher.find()) {
            String section = matcher.group(1).trim();
            if (section.equals("common")) {
                common = true;
            } else {
                proxies.append(section).append('\n');
            }
        }
        if (!common) {
            throw new RuntimeException("config file " + configPath + " has no [common] section");
        }
        log(name + " " + version + " started with " + configPath);
        for (String proxy : proxies.toString().split("\n")) {
            if (!proxy.isEmpty()) {
                log("[" + proxy + "] start proxy");
            }
        }
    }

    private static void log(String line) {
        FrpLogListener frpLogListener = listener;
        if (frpLogListener == null) {
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone(frpLogListener.location()));
        frpLogListener.log(format.format(new Date()) + " " + line);
    }
}
