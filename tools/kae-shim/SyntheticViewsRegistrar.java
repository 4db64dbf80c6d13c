package buildtools.kae;

import java.util.Set;

import org.jetbrains.kotlin.android.synthetic.AndroidComponentRegistrar;
import org.jetbrains.kotlin.android.synthetic.AndroidConfigurationKeys;
import org.jetbrains.kotlin.android.synthetic.AndroidExtensionsFeature;
import org.jetbrains.kotlin.com.intellij.mock.MockProject;
import org.jetbrains.kotlin.compiler.plugin.ComponentRegistrar;
import org.jetbrains.kotlin.config.CompilerConfiguration;

/**
 * Stands in for org.jetbrains.kotlin.android.synthetic.AndroidComponentRegistrar of
 * kotlin-android-extensions 1.8+/1.9.x, whose registerProjectComponents first reports
 * "The Android extensions ('kotlin-android-extensions') compiler plugin is no longer supported"
 * as a compiler ERROR and so fails every build, although the rest of the plugin is intact.
 * This does what that method does after the error: register the synthetic-view extensions
 * (and Parcelize when experimental=true), using the plugin's own code.
 * Compiled against kotlin-compiler-embeddable (org.jetbrains.kotlin.com.intellij.*).
 */
public final class SyntheticViewsRegistrar implements ComponentRegistrar {
    @Override
    public void registerProjectComponents(MockProject project, CompilerConfiguration configuration) {
        Set<AndroidExtensionsFeature> features =
                configuration.get(AndroidConfigurationKeys.INSTANCE.getFEATURES());
        boolean experimental =
                "true".equals(configuration.get(AndroidConfigurationKeys.INSTANCE.getEXPERIMENTAL()));
        if (experimental && (features == null || features.contains(AndroidExtensionsFeature.PARCELIZE))) {
            AndroidComponentRegistrar.Companion.registerParcelExtensions(project);
        }
        if (features == null || features.contains(AndroidExtensionsFeature.VIEWS)) {
            AndroidComponentRegistrar.Companion.registerViewExtensions(configuration, experimental, project);
        }
    }

    @Override
    public boolean getSupportsK2() {
        return false;
    }
}
