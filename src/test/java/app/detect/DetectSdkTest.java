/*
 * Runs DetectSdk against a temporary folder. Before each test, the DetectController singleton is
 * cleared by reflection, so every test starts uninitialised, and config points the private path at
 * the folder. The detect file is named after the SDK name and version, here detect/game_1.0.json,
 * and is read back as UTF-8 to compare its exact JSON.
 */
package app.detect;

import app.detect.bean.DetectBean;
import app.detect.bean.DetectParams;
import app.detect.config.DetectConfig;
import app.detect.config.DetectController;

import org.bradalix.lib.GameHost;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DetectSdkTest extends GameHost {
    private static final String EMPTY = "{\"type\":\"game\",\"version\":\"1.0\"}";
    private static final String ITEM = "{\"id\":3,\"params\":[{\"paramName\":\"uid\",\"paramValue\":\"42\"}]}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File detectFile;

    @Before
    public void freshController() throws Exception {
        // Without this reset, the first test's controller would carry over and a later init would
        // be refused as a second one.
        setStatic(DetectController.class, "instance", null);
        detectFile = new File(folder.getRoot(), "detect/game_1.0.json");
    }

    private DetectConfig config(boolean debug) throws Exception {
        DetectConfig config = new DetectConfig().setDebug(debug).setSdkName("game").setVersion("1.0");
        Field path = DetectConfig.class.getDeclaredField("path");
        path.setAccessible(true);
        // path has no setter, so it is written by reflection; the trailing slash is kept because
        // the file name is joined onto it.
        path.set(config, folder.getRoot() + "/detect/");
        return config;
    }

    private String detectJson() throws Exception {
        return new String(Files.readAllBytes(detectFile.toPath()), "UTF-8");
    }

    @Test
    public void initWritesTheDetectFileAndItemsAreAppendedWithTheirParams() throws Exception {
        DetectSdk.init(config(true));
        assertEquals(EMPTY, detectJson());
        DetectSdk.addItem(3, List.of(new DetectParams("uid", "42")));
        DetectSdk.addItem(4, List.of(new DetectParams("a", "1"), new DetectParams("b", null)));
        // A null paramValue is left out of the JSON, so parameter b shows only its paramName.
        assertEquals("{\"type\":\"game\",\"version\":\"1.0\",\"items\":[" + ITEM + ",{\"id\":4,\"params\":"
                + "[{\"paramName\":\"a\",\"paramValue\":\"1\"},{\"paramName\":\"b\"}]}]}", detectJson());
    }

    @Test
    public void itemsRecordedFromSeveralThreadsAreAllKept() throws Exception {
        DetectSdk.init(config(true));
        List<Thread> threads = new ArrayList<>();
        for (int t = 0; t < 4; t++) {
            threads.add(new Thread(() -> {
                for (int i = 0; i < 20; i++) {
                    DetectSdk.addItem(3, List.of(new DetectParams("uid", "42")));
                }
            }));
        }
        threads.forEach(Thread::start);
        for (Thread thread : threads) {
            thread.join();
        }
        // 4 threads each add 20 items, so 80 items must survive; a lost update between threads
        // would leave fewer.
        assertEquals(80, DetectBean.fromJson(detectJson()).getItems().size());
    }

    @Test
    public void emptyItemsASecondInitAndItemsBeforeInitAreRefused() throws Exception {
        // Before init nothing is recorded, and no file is made.
        DetectSdk.addItem(3, List.of(new DetectParams("uid", "42")));
        assertFalse(detectFile.exists());
        DetectSdk.init(config(true));
        DetectSdk.addItem(3, List.of());
        DetectSdk.addItem(3, null);
        assertEquals(EMPTY, detectJson());

        // The second init is ignored: no other_1.0.json appears, and items keep going to the first
        // file.
        DetectSdk.init(config(true).setSdkName("other"));
        assertFalse(new File(detectFile.getParent(), "other_1.0.json").exists());
        DetectSdk.addItem(3, List.of(new DetectParams("uid", "42")));
        assertTrue(detectJson().contains(ITEM));
    }

    @Test
    public void itemsAreRefusedWithoutDebugOrOnceTheFileIsGone() throws Exception {
        DetectSdk.init(config(false));
        DetectSdk.addItem(3, List.of(new DetectParams("uid", "42")));
        // With debug off, init still writes the empty file, but items are refused.
        assertEquals(EMPTY, detectJson());

        setStatic(DetectController.class, "instance", null);
        DetectSdk.init(config(true));
        // Once the file is deleted, addItem does not create it again.
        assertTrue(detectFile.delete());
        DetectSdk.addItem(3, List.of(new DetectParams("uid", "42")));
        assertFalse(detectFile.exists());
    }

    @Test
    public void theDetectJsonRoundTrips() {
        String json = "{\"type\":\"game\",\"version\":\"1.0\",\"items\":[" + ITEM + "]}";
        assertEquals(json, DetectBean.toJson(DetectBean.fromJson(json)));
        // An empty object reads back with empty type and version, while text that is not JSON
        // serialises to {}.
        assertEquals("{\"type\":\"\",\"version\":\"\"}", DetectBean.toJson(DetectBean.fromJson("{}")));
        assertEquals("{}", DetectBean.toJson(DetectBean.fromJson("not json")));
    }
}
