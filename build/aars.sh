#!/usr/bin/env bash
# Unzips each AAR in $1/aar: its classes.jar into $1/classes, its res/ into $1/res/<name>, and its
# package (from AndroidManifest.xml) into $1/packages.txt, for aapt.
set -euo pipefail
out=$1
rm -rf "$out/classes" "$out/res" "$out/unzipped"
mkdir -p "$out/classes" "$out/res"
: > "$out/packages.txt"
for aar in "$out"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$out/unzipped/$name"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -d "$out/classes"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        mv "$dir/res" "$out/res/$name"
        sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1 >> "$out/packages.txt"
    fi
done
