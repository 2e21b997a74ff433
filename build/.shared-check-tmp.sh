#!/usr/bin/env bash
# Whole-tree check: compiles every source of src/main/java and stubs/ (ignoring build/exclude.txt), Kotlin first,
# then Java against the Kotlin classes, and prints every error, then the counts per file and per missing symbol.
# Usage: build/check-all.sh [OUT]   (OUT defaults to target/check; give each parallel run its own).
# Needs the libraries unpacked once: mvn -q -B generate-sources.
set -uo pipefail
cd "$(dirname "$0")/.."
OUT=${1:-target/check}
rm -rf "$OUT"; mkdir -p "$OUT/r" "$OUT/kotlin" "$OUT/java"
[ -s target/cp.txt ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
CP=$( { tr ':' '\n' < target/cp.txt | grep -v '\.aar$'; ls target/aar/*/classes.jar target/aar/*/libs/*.jar 2>/dev/null; } | paste -sd: -)
M=~/.m2/repository/org/jetbrains   # the compiler that kotlin-maven-plugin fetched
KOTLINC=$(ls $M/kotlin/kotlin-{compiler,stdlib,script-runtime,daemon-embeddable}/2.1.0/*-2.1.0.jar \
  $M/kotlin/kotlin-reflect/1.6.10/*.jar $M/intellij/deps/trove4j/1.0.20200330/*.jar \
  $M/kotlinx/kotlinx-coroutines-core-jvm/1.6.4/*.jar $M/annotations/13.0/*.jar | paste -sd: -)

pkgs=$(for m in target/aar/*/AndroidManifest.xml; do sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$m" | head -n 1; done |
  grep -vx com.Magento.MobileAssistant | sort -u | paste -sd: -)
res=(); for d in target/aar/*/res; do [ -n "$(ls -A "$d" 2>/dev/null)" ] && res+=(-S "$d"); done
aapt package -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S "${RESDIR:-src/main/res}" "${res[@]}" --extra-packages "$pkgs" -J "$OUT/r" > "$OUT/aapt.log" 2>&1 || cat "$OUT/aapt.log"
find "$OUT/r" -name R.java > "$OUT/r-files.txt"

if [ -n "${ROOTS:-}" ]; then read -ra roots <<< "$ROOTS"; else roots=(src/main/java); [ -d stubs ] && roots+=(stubs); fi
# Kotlin; when a .kt file fails, it is left out for a second and third pass so that Java still sees the other
# Kotlin classes (the errors of every pass are kept).
find "${roots[@]}" -name '*.kt' > "$OUT/kt-files.txt"; : > "$OUT/kotlin.log"
for pass in 1 2 3; do
  [ -s "$OUT/kt-files.txt" ] || break
  rm -rf "$OUT/kotlin"; mkdir -p "$OUT/kotlin"
  java -cp "$KOTLINC" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect -cp "$CP" -d "$OUT/kotlin" \
    -jvm-target 17 -Xnullability-annotations=@android.annotation:warn -nowarn \
    $(printf -- '-Xjava-source-roots=%s ' "${roots[@]}" "$OUT/r") @"$OUT/kt-files.txt" > "$OUT/kotlin-$pass.log" 2>&1 && break
  cat "$OUT/kotlin-$pass.log" >> "$OUT/kotlin.log"
  grep -oP '^[^ ]+\.kt(?=:[0-9]+:[0-9]+: error)' "$OUT/kotlin-$pass.log" | sort -u > "$OUT/kt-failed.txt"
  grep -vxF -f "$OUT/kt-failed.txt" "$OUT/kt-files.txt" > "$OUT/kt-rest.txt"; mv "$OUT/kt-rest.txt" "$OUT/kt-files.txt"
done
find "${roots[@]}" -name '*.java' > "$OUT/java-files.txt"
javac -d "$OUT/java" -cp "$CP:$OUT/kotlin" -encoding UTF-8 -nowarn -Xmaxerrs 100000 -Xmaxwarns 0 -XDshould-stop.ifError=FLOW \
  -proc:none @"$OUT/java-files.txt" $(cat "$OUT/r-files.txt") > "$OUT/javac.log" 2>&1

grep -E '^[^ ].*: error: ' "$OUT/kotlin.log" | sort -u > "$OUT/errors.txt"
grep -E '^[^ ].*\.java:[0-9]+: error:' "$OUT/javac.log" >> "$OUT/errors.txt"
cat "$OUT/errors.txt"
echo "== errors per file"; cut -d: -f1 "$OUT/errors.txt" | sort | uniq -c | sort -rn
echo "== missing symbols"; { grep -A3 'cannot find symbol' "$OUT/javac.log" | grep -oE 'symbol: +.*'; grep -oE 'package [a-zA-Z0-9_.]+ does not exist' "$OUT/javac.log"; } | sort | uniq -c | sort -rn
grep -oE "unresolved reference '[A-Za-z0-9_]+" "$OUT/kotlin.log" | sort | uniq -c | sort -rn
echo "== total: $(grep -c . "$OUT/errors.txt") errors ($(grep -c '\.kt:' "$OUT/errors.txt") Kotlin) in $(cut -d: -f1 "$OUT/errors.txt" | sort -u | grep -c .) files"
