#!/usr/bin/env bash
# Resource step (Maven has no Android plugin here): unpacks the AARs that
# maven-dependency-plugin copied to target/aars, puts their classes on the
# class path (compile scope -> target/classes, test scope -> target/test-classes),
# runs aapt over the app's and the AARs' resources into R.java and a resource apk,
# and writes the test_config.properties that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-unpacked" "$T/generated-sources/r" "$T/assets"
mkdir -p "$T/aar-unpacked" "$T/generated-sources/r" "$T/assets" "$T/classes" "$T/test-classes/com/android/tools"
res_args=()
packages=()
for scope in compile test; do
    [ -d "$T/aars/$scope" ] || continue
    dest="$T/classes"; [ "$scope" = test ] && dest="$T/test-classes"
    for aar in "$T/aars/$scope"/*.aar; do
        dir="$T/aar-unpacked/$(basename "$aar" .aar)"
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$dest" -x 'META-INF/*' 2>/dev/null
        done
        if [ "$scope" = compile ]; then
            [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
            [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$T/assets/"
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
done
extra=$(IFS=:; echo "${packages[*]}")
# AAR assets (e.g. the date picker's font) merged under the app's own, as an Android build does.
cp -r src/main/assets/. "$T/assets/"
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A "$T/assets" -I "$FRAMEWORK" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=hubble.bubble
PROPS
