#!/usr/bin/env bash
# Copies src/main/java into target/src, less each file that README.md names under
# "Left out of the build" (a line "- `src/main/java/...`").
set -euo pipefail
root=$1; dest=$2
rm -rf "$dest"; mkdir -p "$dest"
cp -r "$root/src/main/java/." "$dest/"
sed -n 's/^- `src\/main\/java\/\([^`]*\)`.*/\1/p' "$root/README.md" | while IFS= read -r f || [ -n "$f" ]; do
  rm -f "$dest/$f"
done
