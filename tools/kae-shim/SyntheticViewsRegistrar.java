package buildtools.kae;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import kotlin.Unit;

import org.jetbrains.kotlin.android.synthetic.AndroidComponentRegistrar;
import org.jetbrains.kotlin.android.synthetic.AndroidConfigurationKeys;
import org.jetbrains.kotlin.android.synthetic.AndroidExtensionsFeature;
import org.jetbrains.kotlin.backend.common.extensions.IrGenerationExtension;
import org.jetbrains.kotlin.backend.common.extensions.IrPluginContext;
import org.jetbrains.kotlin.com.intellij.mock.MockProject;
import org.jetbrains.kotlin.compiler.plugin.ComponentRegistrar;
import org.jetbrains.kotlin.config.CompilerConfiguration;
import org.jetbrains.kotlin.ir.IrElement;
import org.jetbrains.kotlin.ir.IrStatement;
import org.jetbrains.kotlin.ir.builders.TranslationPluginContext;
import org.jetbrains.kotlin.ir.declarations.IrClass;
import org.jetbrains.kotlin.ir.declarations.IrConstructor;
import org.jetbrains.kotlin.ir.declarations.IrDeclaration;
import org.jetbrains.kotlin.ir.declarations.IrModuleFragment;
import org.jetbrains.kotlin.ir.expressions.IrBlockBody;
import org.jetbrains.kotlin.ir.expressions.IrSetField;
import org.jetbrains.kotlin.ir.symbols.IrSymbol;
import org.jetbrains.kotlin.ir.visitors.IrElementVisitor;

/**
 * Stands in for org.jetbrains.kotlin.android.synthetic.AndroidComponentRegistrar of
 * kotlin-android-extensions 1.8+/1.9.x, whose registerProjectComponents first reports
 * "The Android extensions ('kotlin-android-extensions') compiler plugin is no longer supported"
 * as a compiler ERROR and so fails every build, although the rest of the plugin is intact.
 * This does what that method does after the error: register the synthetic-view extensions
 * (and Parcelize when experimental=true), using the plugin's own code.
 * Compiled against kotlin-compiler-embeddable (org.jetbrains.kotlin.com.intellij.*).
 * <p>
 * The plugin's IR transformer (AndroidIrTransformer.visitCall) transforms a call's extension receiver
 * and then hands the call to its super visit, which transforms that receiver again: a view class
 * declared in it ({@code object : TextView(c) {}.apply { ... }}) gets its view cache field, its two
 * cache functions and the cache's set-up in its constructors twice, and the JVM refuses the class
 * (ClassFormatError: duplicate field _$_findViewCache). {@link OnceViewCache}, run after the plugin's
 * IR extension, keeps them once.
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
            IrGenerationExtension.Companion.registerExtension(project, new OnceViewCache());
        }
    }

    /** Drops the second copy of a class's view cache members and of the cache's set-up in its constructors. */
    static final class OnceViewCache implements IrGenerationExtension {
        @Override
        public void generate(IrModuleFragment module, IrPluginContext context) {
            // The compiler's visitors are Kotlin interfaces without Java default methods: a proxy visits every element.
            @SuppressWarnings("unchecked")
            IrElementVisitor<Unit, Object>[] visitor = new IrElementVisitor[1];
            visitor[0] = (IrElementVisitor<Unit, Object>) Proxy.newProxyInstance(OnceViewCache.class.getClassLoader(),
                    new Class<?>[] {IrElementVisitor.class}, (proxy, method, args) -> {
                        if (method.getDeclaringClass() == Object.class) {
                            return "equals".equals(method.getName()) ? proxy == args[0]
                                    : "hashCode".equals(method.getName()) ? System.identityHashCode(proxy) : "OnceViewCache";
                        }
                        if (args != null && args.length > 0 && args[0] instanceof IrElement) {
                            if (args[0] instanceof IrClass) {
                                keepOnce((IrClass) args[0]);
                            }
                            ((IrElement) args[0]).acceptChildren(visitor[0], null);
                        }
                        return null;
                    });
            module.acceptChildren(visitor[0], null);
        }

        private static void keepOnce(IrClass declaration) {
            Set<IrDeclaration> seen = Collections.newSetFromMap(new IdentityHashMap<>());
            Set<IrDeclaration> twice = Collections.newSetFromMap(new IdentityHashMap<>());
            for (IrDeclaration member : declaration.getDeclarations()) {
                if (!seen.add(member)) {
                    twice.add(member);
                }
            }
            if (twice.isEmpty()) {
                return;
            }
            List<IrDeclaration> members = declaration.getDeclarations();
            for (IrDeclaration member : twice) {
                members.remove(members.lastIndexOf(member));
            }
            for (IrDeclaration member : members) {
                if (member instanceof IrConstructor && ((IrConstructor) member).getBody() instanceof IrBlockBody) {
                    List<IrStatement> statements = ((IrBlockBody) ((IrConstructor) member).getBody()).getStatements();
                    Set<IrSymbol> set = Collections.newSetFromMap(new IdentityHashMap<>());
                    statements.removeIf(statement -> statement instanceof IrSetField
                            && twice.contains(((IrSetField) statement).getSymbol().getOwner())
                            && !set.add(((IrSetField) statement).getSymbol()));
                }
            }
        }

        @Override
        public IrDeclaration resolveSymbol(IrSymbol symbol, TranslationPluginContext context) {
            return null;
        }
    }

    @Override
    public boolean getSupportsK2() {
        return false;
    }
}
