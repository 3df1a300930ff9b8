#!/usr/bin/env bash
# Unpacks the AAR libraries and runs aapt over the app's and the libraries' resources:
# R.java for the app and every library package, target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk
gen=$target/generated-sources/r
mkdir -p "$target/classes" "$target/test-classes" "$target/aar-res" "$gen"

res_args=(-S src/main/res)
packages=()
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    out=$target/aar-res/$name
    rm -rf "$out" && mkdir -p "$out"
    unzip -qo "$aar" -d "$out"
    [ -f "$out/classes.jar" ] && unzip -qo "$out/classes.jar" -d "$target/classes"
    if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
        res_args+=(-S "$out/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
    fi
done
# Test-scope AARs (such as androidx.test:monitor for Robolectric) go to the test classes only.
for aar in "$target"/aar-test/*.aar; do
    [ -f "$target/aar/$(basename "$aar")" ] && continue
    tmp=$(mktemp -d)
    unzip -qo "$aar" classes.jar -d "$tmp" 2>/dev/null && unzip -qo "$tmp/classes.jar" -d "$target/test-classes"
    rm -rf "$tmp"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
    -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets \
    -I "$framework" -J "$gen" -F "$target/resources.ap_"

config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$PWD/$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.telrirex.news
PROPS
