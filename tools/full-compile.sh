#!/usr/bin/env bash
# The full compile: every file of src/main/java with outside-build.txt ignored (mvn -Pfull), so that
# parts not in the build yet can be worked on. kotlinc runs first and stops the build on its errors,
# so javac's errors are taken from a second run without kotlinc (-Pfull,java-only); there, a Kotlin
# class that did not compile reads as "cannot find symbol" too.
# usage: tools/full-compile.sh [kotlin|java|both] [path prefix, e.g. src/main/java/com/ixravel/logic]
# Writes target/full-compile/{kotlin,java}.log (paths as in the repository) and prints the errors'
# count per folder, under the prefix when one is given.
set -uo pipefail
cd "$(dirname "$0")/.."
what=${1:-both}
prefix=${2:-}
OUT=target/full-compile
mkdir -p "$OUT"
base=$(pwd)
unmap() { sed -e "s|$base/target/build-src/|src/main/java/|g" -e "s|$base/||g"; }
summary() { # $1 = log
  grep -oE '^(src/main/java|stubs/java)/[^:]+\.(kt|java)' "$1" | grep "^$prefix" | sed -E 's|/[^/]+$||' \
    | sort | uniq -c | sort -k2 | awk '{printf "%6d  %s\n", $1, $2}'
  echo "total: $(grep -cE "^$prefix[^ ]*\.(kt|java)" "$1") errors in $(grep -oE "^$prefix[^ :]*\.(kt|java)" "$1" | sort -u | wc -l) files"
}
if [ "$what" = kotlin ] || [ "$what" = both ]; then
  mvn -B -Pfull compile -Dmaven.main.skip=true > "$OUT/kotlin-mvn.log" 2>&1
  # kotlin-maven-plugin: "[ERROR] /abs/File.kt: (line, col) message"
  grep -E '^\[ERROR\] /.*\.kt: \(' "$OUT/kotlin-mvn.log" | sed 's/^\[ERROR\] //' | unmap > "$OUT/kotlin.log"
  echo "== kotlinc =="; summary "$OUT/kotlin.log"
fi
if [ "$what" = java ] || [ "$what" = both ]; then
  mvn -B -Pfull,java-only compile > "$OUT/java-mvn.log" 2>&1
  # maven-compiler-plugin: "[ERROR] /abs/File.java:[line,col] message" then "  symbol: ..." lines
  awk '/^\[ERROR\] \/.*\.java:\[/ {if (l) print l; l=$0; next} /^\[ERROR\]   (symbol|location)/ && l {sub(/^\[ERROR\] +/, ""); l=l " | " $0; next} {if (l) print l; l=""} END {if (l) print l}' \
    "$OUT/java-mvn.log" | sed 's/^\[ERROR\] //' | unmap \
    | awk '{k = $1; if (length($0) > length(m[k])) m[k] = $0} END {for (k in m) print m[k]}' | sort -V > "$OUT/java.log"
  echo "== javac =="; summary "$OUT/java.log"
fi
