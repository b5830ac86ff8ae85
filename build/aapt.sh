#!/usr/bin/env bash
# Makes R.java for the app and every AAR package, and the resource file (.ap_) that Robolectric
# reads through com/android/tools/test_config.properties on the test classpath.
# $1: the app module's target folder; $2: the AARs' folder that aars.xml fills.
set -euo pipefail
mkdir -p "$1"
target=$(cd "$1" && pwd)
aars=$(cd "$2" && pwd)
root=$(pwd)
res=(-S "$root/src/main/res")
for dir in "$aars"/res/*; do res+=(-S "$dir"); done
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" --extra-packages "$(paste -sd: "$aars/packages.txt")"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.dravanex.starmakerdownloader
PROPS
