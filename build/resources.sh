#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar and target/aar-test, puts their classes where
# compile and tests see them, and runs Debian's aapt over the app's and the AARs' resources: R for the
# app and for each library package (but androidx.core, whose R is src/main/java/androidx/core/R.java),
# the resource apk, and the test_config.properties by which Robolectric finds them.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
framework=/usr/share/android-framework-res/framework-res.apk
res_args=(-S src/main/res)
packages=()
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
for kind in aar aar-test; do
  classes=$target/classes
  [ "$kind" = aar-test ] && classes=$target/test-classes
  for aar in "$target/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$target/unpacked/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
    [ "$kind" = aar ] || continue
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ "$package" = androidx.core ] || packages+=("$package")
  done
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res_args[@]}" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.zenveza.gmanrainy.huaweifirmwarefinder
PROPS
