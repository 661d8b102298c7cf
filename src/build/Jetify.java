// Build step (run by pom.xml's antrun with jetifier-processor on its classpath): rewrites each AAR given
// from the old support library to AndroidX, in place.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

public class Jetify {
    public static void main(String[] args) throws Exception {
        // One processor with the default config is built once and reused for every AAR argument.
        Processor processor = Processor.Companion.createProcessor3(
                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null);
        for (String path : args) {
            // Output goes to a sibling ".jetified" file rather than over the input being read.
            File aar = new File(path), jetified = new File(path + ".jetified");
            processor.transform2(Collections.singleton(new FileMapping(aar, jetified)), true, false);
            // REPLACE_EXISTING is needed because the original AAR still exists at this point.
            Files.move(jetified.toPath(), aar.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
