#!/usr/bin/env bash
# Android part of the Maven build (generate-sources phase): unpacks the AARs that
# maven-dependency-plugin copied to target/aar, puts their classes in target/classes,
# makes the R classes and the resource package with aapt, and writes Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
T="${1:-target}"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res_args=(-S src/main/res)
# ViewPagerIndicator: only its circle indicator compiles against today's Android.
unzip -q -o "$T"/apklib/library.apklib -d "$T/apklib" res/\* \
    src/com/viewpagerindicator/CirclePageIndicator.java src/com/viewpagerindicator/PageIndicator.java
packages=com.viewpagerindicator
for aar in "$T"/aar/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes" -x 'META-INF/*'
    done
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
done
res_args+=(-S "$T/apklib/res")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -A src/main/assets -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
    --extra-packages "$packages"
root="$(pwd)"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$T" && pwd)/resources.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=com.zalritor
PROPS
