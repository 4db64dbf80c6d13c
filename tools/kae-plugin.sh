#!/usr/bin/env bash
# Builds target/kotlin-plugin/kotlin-android-extensions-shimmed.jar: JetBrains'
# kotlin-android-extensions compiler plugin (copied to target/kotlin-plugin/ by
# maven-dependency-plugin) with its ComponentRegistrar service replaced by
# tools/kae-shim/SyntheticViewsRegistrar.java, which skips the hard "no longer supported" error
# that 1.8+/1.9.x report, and keeps the view cache that its IR transformer adds to a class once
# (it adds it twice to a view class declared in a call's receiver). Only the JDK's javac and jar are used.
set -euo pipefail
BASEDIR=${1:?basedir}
TARGET=${2:?build directory}
D="$TARGET/kotlin-plugin"
SRC="$BASEDIR/tools/kae-shim/SyntheticViewsRegistrar.java"
OUT="$D/kotlin-android-extensions-shimmed.jar"
KAE="$D/kotlin-android-extensions.jar"
[ -f "$KAE" ] || { echo "kae-plugin: $KAE missing (maven-dependency-plugin copy)" >&2; exit 1; }
if [ -f "$OUT" ] && [ "$OUT" -nt "$SRC" ] && [ "$OUT" -nt "$KAE" ] && [ "$OUT" -nt "$0" ]; then exit 0; fi

W="$D/work"; rm -rf "$W"; mkdir -p "$W/classes" "$W/jar"
javac -nowarn -XDsuppressNotes --release 8 -d "$W/classes" \
  -cp "$KAE:$D/kotlin-compiler-embeddable.jar:$D/kotlin-stdlib.jar" "$SRC"
(cd "$W/jar" && jar xf "$KAE")
echo buildtools.kae.SyntheticViewsRegistrar > "$W/jar/META-INF/services/org.jetbrains.kotlin.compiler.plugin.ComponentRegistrar"
cp -r "$W/classes/." "$W/jar/"
rm -f "$OUT"
(cd "$W/jar" && jar cf "$OUT" .)
rm -rf "$W"
