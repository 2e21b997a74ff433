#!/usr/bin/env bash
# Copies the app's sources (src/main/java) and the stand-ins (stubs/, laid out by package) into
# $TARGET/selected-sources, leaving out each path listed in build/exclude.txt. Run by Maven in generate-sources.
set -euo pipefail
: "${TARGET:?}"
OUT=$TARGET/selected-sources
rm -rf "$OUT"; mkdir -p "$OUT"
cp -r src/main/java/. "$OUT"/
if [ -d stubs ]; then cp -r stubs/. "$OUT"/; fi
{ grep -v -e '^#' -e '^[[:space:]]*$' build/exclude.txt || true; } | sed -e 's|^src/main/java/||' -e 's|^stubs/||' |
  while read -r f; do rm -f "$OUT/$f"; done
