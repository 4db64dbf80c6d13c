#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (exec-maven-plugin), after maven-dependency-plugin
# copied every AAR to target/aar/<scope>/.  It
#   1. unzips each AAR to target/aar-x/<name>/ (classes.jar, res/, AndroidManifest.xml, libs/)
#   2. unzips the classes of main-scope AARs into target/classes and of test-scope AARs into
#      target/test-classes, which every later compiler and surefire have on their class path
#   3. runs aapt once over the app's res/ and every AAR's res/: R.java for the app package and
#      for every library package (--extra-packages) into target/generated-sources/r, and the
#      compiled resources (resources.arsc + binary XML + manifest) into target/android/resources.ap_,
#      which Robolectric loads (src/test/resources/com/android/tools/test_config.properties).
#   4. writes BuildConfig.java (debug values) for the app package unless the sources have one.
# Needs Debian's packages aapt and android-framework-res (API 29 framework resources), unzip, perl.
# After changing dependencies run `mvn clean`: stale AARs/classes are not removed.
set -euo pipefail

BASEDIR=${1:?basedir}
TARGET=${2:?build directory}
EXTRA_R_PACKAGES=${3:-}   # colon-separated packages that get an R class too (in-tree "library" packages)
PKG_MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"
APP_RES="$BASEDIR/src/main/res"
STUB_RES="$BASEDIR/stubs/res"   # resources of the stand-ins of outside libraries (stubs/)
APP_ASSETS="$BASEDIR/src/main/assets"
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}

command -v "$AAPT" >/dev/null || { echo "android-prep: aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-prep: $FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

X="$TARGET/aar-x"
GEN="$TARGET/generated-sources/r"
OUT="$TARGET/android"
STAMP="$OUT/.stamp"
mkdir -p "$X" "$GEN" "$OUT" "$TARGET/classes" "$TARGET/test-classes"

# Skip when nothing changed since the last run (res, assets, manifest, AAR set, this script).
if [ -f "$STAMP" ] && [ -f "$OUT/resources.ap_" ] && [ -d "$TARGET/classes/androidx" ] \
   && [ -z "$(find "$APP_RES" "$STUB_RES" "$APP_ASSETS" "$PKG_MANIFEST" "$TARGET/aar" "$0" -newer "$STAMP" -print -quit 2>/dev/null)" ]; then
  exit 0
fi

# aapt (v1) rejects some AAPT2-era syntax found in AAR resources; rewrite the extracted copies:
#  - <id name="x"/>                          -> <item type="id" name="x"/>
#  - <attr format="..." name="android:foo"/>  -> <attr name="android:foo"/>  (framework attr re-declared)
sanitize_res() {
  [ -d "$1" ] || return 0
  find "$1" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
    s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
    s{<id\s+name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
    s{<attr\s+format="[^"]*"\s+name="(android:[^"]+)"}{<attr name="$1"}g;
    s{<attr\s+name="(android:[^"]+)"\s+format="[^"]*"}{<attr name="$1"}g;
  '
  #  - @id/x used before the @+id/x that declares it (AAPT2 allows it, aapt says "No resource
  #    found") -> @+id/x, in every XML outside values*
  find "$1" -mindepth 2 -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'
}

# the classes of stubs/java (path/Name.class, one a line)
STUB_CLASSES="$TARGET/stub-classes.txt"
(cd "$BASEDIR/stubs/java" && find . -name '*.java' | sed 's|^\./||; s|\.java$|.class|') > "$STUB_CLASSES"

extract() { # $1 = aar file, $2 = classes destination
  local aar=$1 dest=$2 name d
  name=$(basename "$aar" .aar)
  d="$X/$name"
  if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    chmod -R u+rwX,go+rX "$d"
    sanitize_res "$d/res"
  fi
  # classes.jar and any jar under libs/ ; -o overwrite, -q quiet; META-INF/*.kotlin_module is kept.
  # A class that stubs/java replaces (ARouter's ClassUtils on the JVM) is left out: javac makes it.
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    local ex=()
    while IFS= read -r e; do ex+=("$e"); done < <(unzip -Z1 "$j" | awk 'NR == FNR { s[$0]; next }
      { k = $0; sub(/\$[^\/]*\.class$/, ".class", k); if (k in s) print $0 }' "$STUB_CLASSES" -)
    if [ ${#ex[@]} -gt 0 ]; then unzip -q -o "$j" -d "$dest" -x "${ex[@]}"; else unzip -q -o "$j" -d "$dest"; fi
  done
  chmod -R u+rwX,go+rX "$dest"   # some AAR jars carry entries with mode 000
  echo "$d"
}

main_dirs=()
for s in compile runtime provided system; do
  for aar in "$TARGET/aar/$s"/*.aar; do
    [ -f "$aar" ] || continue
    main_dirs+=("$(extract "$aar" "$TARGET/classes")")
  done
done
for aar in "$TARGET/aar/test"/*.aar; do
  [ -f "$aar" ] || continue
  extract "$aar" "$TARGET/test-classes" >/dev/null
done

# Library resource dirs and their R packages (package="..." in each AAR's AndroidManifest.xml).
res_args=()
[ -d "$STUB_RES" ] && res_args+=(-S "$STUB_RES")
pkgs=()
for d in "${main_dirs[@]}"; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # the support library (28.0.0) declares the same resources as androidx, some in other formats:
    # its code reads its R classes, made from androidx's resources of the same names
    case "$(basename "$d")" in com.android.support.*|android.arch.*) ;; *) res_args+=(-S "$d/res") ;; esac
    [ -n "$pkg" ] && pkgs+=("$pkg")
  elif [ -n "$pkg" ] && [ -f "$d/classes.jar" ] \
       && unzip -p "$d/classes.jar" '*.class' 2>/dev/null | grep -aq "${pkg//.//}/R\\\$"; then
    pkgs+=("$pkg")   # no res/ of its own, but its code reads <pkg>.R (resources of its dependencies)
  fi
done
[ -n "$EXTRA_R_PACKAGES" ] && IFS=: read -r -a more <<<"$EXTRA_R_PACKAGES" && pkgs+=("${more[@]}")
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

rm -rf "$GEN"; mkdir -p "$GEN"
assets=()
[ -d "$APP_ASSETS" ] && assets=(-A "$APP_ASSETS")
# The app's res/ comes first: with several -S, the first one wins, and --auto-add-overlay
# lets the later (library) dirs add resources the app lacks. Library dirs come in file-name
# order (Gradle would rank a library above its dependencies). --no-version-vectors is what the
# Android Gradle plugin passes with vectorDrawables.useSupportLibrary.
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$PKG_MANIFEST" \
  -I "$FRAMEWORK_RES" \
  -S "$APP_RES" "${res_args[@]}" \
  "${assets[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -J "$GEN" \
  -F "$OUT/resources.ap_"

# BuildConfig, as the Android Gradle plugin would generate it for the debug variant
# (skipped when the sources have their own).
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$PKG_MANIFEST" | head -1)
if ! find "$BASEDIR/src/main" -name BuildConfig.java -path "*/${app_pkg//.//}/*" | grep -q .; then
  vcode=$(sed -n 's/.*android:versionCode="\([^"]*\)".*/\1/p' "$PKG_MANIFEST" | head -1)
  vname=$(sed -n 's/.*android:versionName="\([^"]*\)".*/\1/p' "$PKG_MANIFEST" | head -1)
  mkdir -p "$GEN/${app_pkg//.//}"
  cat > "$GEN/${app_pkg//.//}/BuildConfig.java" <<JAVA
package $app_pkg;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "$app_pkg";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = ${vcode:-1};
  public static final String VERSION_NAME = "${vname:-1.0}";
}
JAVA
fi

touch "$STAMP"
