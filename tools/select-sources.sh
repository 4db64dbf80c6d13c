#!/usr/bin/env bash
# Runs in Maven's generate-sources phase. Copies the files of src/main/java that are in the build,
# all of them but those that outside-build.txt names, into target/build-src/, which the Kotlin and
# Java compilers read. With FULL=true (mvn -Pfull, tools/full-compile.sh) the list is ignored.
set -euo pipefail
BASEDIR=${1:?basedir}
TARGET=${2:?build directory}
FULL=${3:-false}
LIST="$BASEDIR/outside-build.txt"
OUT="$TARGET/build-src"
rm -rf "$OUT"; mkdir -p "$OUT"
cd "$BASEDIR"
all() { find src/main/java -type f \( -name '*.java' -o -name '*.kt' \) | sort; }
if [ "$FULL" = true ] || [ ! -f "$LIST" ]; then
  all
else
  all | comm -23 - <(grep -v '^\s*#' "$LIST" | sed '/^\s*$/d' | sort)
fi | sed 's|^src/main/java/||' | (cd src/main/java && xargs -r cp --parents -t "$OUT")
echo "select-sources: $(find "$OUT" -type f | wc -l) source files in the build"
