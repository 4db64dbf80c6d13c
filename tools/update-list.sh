#!/usr/bin/env bash
# Rewrites outside-build.txt: the files of src/main/java that don't compile yet. Compiles every file
# (kotlinc, then javac with kotlinc's classes), takes out each file with an error and compiles the
# rest again, until no error is left; what was taken out is the list. Takes some minutes.
# usage: tools/update-list.sh   (after one `mvn -B -Pfull generate-sources`)
set -uo pipefail
cd "$(dirname "$0")/.."
W=target/update-list; rm -rf "$W"; mkdir -p "$W"
R=${M2_REPO:-$HOME/.m2/repository}
K=1.9.24
mvn -B -q dependency:build-classpath -Dmdep.outputFile="$W/cp.txt" -Dmdep.includeScope=compile >/dev/null
CP="target/classes:$(tr ':' '\n' < "$W/cp.txt" | grep -v '\.aar$' | grep -v testparameterinjector | paste -sd:):$R/org/jetbrains/kotlin/kotlin-stdlib/$K/kotlin-stdlib-$K.jar"
KC=$(printf '%s:' $R/org/jetbrains/kotlin/{kotlin-compiler-embeddable,kotlin-stdlib,kotlin-script-runtime,kotlin-daemon-embeddable}/$K/*-$K.jar \
  $R/org/jetbrains/kotlin/kotlin-reflect/1.6.10/kotlin-reflect-1.6.10.jar $R/org/jetbrains/intellij/deps/trove4j/1.0.20200330/trove4j-1.0.20200330.jar \
  $R/org/jetbrains/annotations/13.0/annotations-13.0.jar)
find target/generated-sources/r -name '*.java' > "$W/gen.txt"
find stubs/java -name '*.java' -o -name '*.kt' > "$W/stubs.txt"
find src/main/java -name '*.kt' | sort > "$W/kt.txt"
find src/main/java -name '*.java' | sort > "$W/java.txt"
peel() { # $1 = set file, $2 = log; drops the files with errors; returns 1 when none had one
  grep -oE '^src/main/java/[^:]+\.(kt|java)' "$2" | sort -u > "$W/bad.txt"
  [ -s "$W/bad.txt" ] || return 1
  comm -23 "$1" "$W/bad.txt" > "$W/next.txt"; mv "$W/next.txt" "$1"
}
kotlinc() {
  rm -rf "$W/kc"; java -Xmx6g -cp "$KC" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect \
    -jvm-target 1.8 -nowarn -Xnullability-annotations=@android.annotation:warn -Xdisable-default-scripting-plugin \
    -Xplugin=target/kotlin-plugin/kotlin-android-extensions-shimmed.jar \
    -P plugin:org.jetbrains.kotlin.android:package=org.ixnozo.blackboard.android \
    -P "plugin:org.jetbrains.kotlin.android:variant=main;src/main/res" \
    -cp "$CP" -d "$W/kc" @"$W/kt.txt" @"$W/java.txt" @"$W/stubs.txt" @"$W/gen.txt" > "$W/kotlin.log" 2>&1
}
javac_() {
  rm -rf "$W/jc"; mkdir -p "$W/jc"
  javac -nowarn -XDsuppressNotes -proc:none -implicit:none --release 8 -Xmaxerrs 100000 -encoding UTF-8 \
    -d "$W/jc" -cp "$CP:$W/kc" @"$W/java.txt" @"$W/stubs.txt" @"$W/gen.txt" > "$W/java.log" 2>&1
}
# kotlinc reads the Java files' declarations, javac reads kotlinc's classes: take out the failing
# files on both sides until javac, after a clean kotlinc, takes out none
while :; do
  kotlinc; while peel "$W/kt.txt" "$W/kotlin.log"; do kotlinc; done
  if grep -q ': error:' "$W/kotlin.log"; then echo "update-list: kotlinc failed outside the sources:"; grep -m3 ': error:' "$W/kotlin.log"; exit 1; fi
  javac_; peel "$W/java.txt" "$W/java.log" || break
  javac_; while peel "$W/java.txt" "$W/java.log"; do javac_; done
done
{
  echo "# Source files of src/main/java that are not in the build yet (paths from the repository root)."
  echo "# The build compiles every other file of src/main/java; README says how to shrink this list."
  find src/main/java -name '*.java' -o -name '*.kt' | sort | comm -23 - <(sort "$W/kt.txt" "$W/java.txt")
} > outside-build.txt
echo "update-list: $(grep -vc '^#' outside-build.txt) files outside the build"
