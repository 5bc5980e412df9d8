package com.qualevel.solrebex;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start command (README): the app under Robolectric as a phone, a tablet or a TV, against the
 * content API stand-in. It opens the launcher, lets the splash run out, prints the screen, then runs
 * the steps given in -Dsteps (separated by ';') or in the file -Dsteps.file, printing the screen after
 * each: click:ID_OR_TEXT, type:ID=TEXT, back, key:up|down|left|right|center, wait:SECONDS, ime:ID (the
 * keyboard's action key), scroll:ID=POSITION, weblogin:USER=PASSWORD (the sign-in page in the WebView),
 * tvlogin:USER=PASSWORD (the code the TV shows, confirmed as from a phone).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        String device = System.getProperty("device", "phone");
        if (device.equals("tablet")) RuntimeEnvironment.setQualifiers("sw800dp-w1280dp-h800dp-xlarge-land");
        if (device.equals("tv")) RuntimeEnvironment.setQualifiers("w960dp-h540dp-land-television");
        System.out.println("content API stand-in at " + TestServer.get().baseUrl());

        AppDriver driver = new AppDriver();
        driver.startLauncher(8);
        System.out.println(driver.screen());

        String steps = System.getProperty("steps.file") != null
                ? new String(Files.readAllBytes(Paths.get(System.getProperty("steps.file"))), "UTF-8").replace('\n', ';')
                : System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
            int eq = arg.indexOf('=');
            String name = eq < 0 ? arg : arg.substring(0, eq), value = eq < 0 ? "" : arg.substring(eq + 1);
            String page = null;
            switch (step.contains(":") ? step.substring(0, step.indexOf(':')) : step) {
                case "click": driver.click(arg); break;
                case "type": driver.type(name, value); break;
                case "back": driver.back(); break;
                case "key": driver.key(KeyEvent.keyCodeFromString("KEYCODE_DPAD_" + arg.toUpperCase())); break;
                case "wait": driver.waitRealTime(Double.parseDouble(arg)); break;
                case "ime": driver.imeAction(arg); break;
                case "scroll": driver.scroll(name, Integer.parseInt(value)); break;
                case "weblogin": page = driver.webLogin(name, value); break;
                case "tvlogin": page = driver.tvLogin(name, value); break;
                default: throw new IllegalArgumentException("unknown step " + step);
            }
            System.out.println("> " + step + (page != null ? "\n(web page: " + page + ")" : "") + "\n" + driver.screen());
        }
        System.out.println("devices registered with the stand-in: " + TestServer.get().devices());
    }
}
