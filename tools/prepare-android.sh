#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into the class output, res for aapt), runs aapt to make R and the
# resource package Robolectric reads, and writes Robolectric's test_config.properties.
set -euo pipefail
base=$1; out=$2
mkdir -p "$out/aar" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
compile=$(tr ':' '\n' < "$out/aar-compile.txt" | grep -v '^$' || true)
all=$(tr ':' '\n' < "$out/aar-test.txt" | grep -v '^$' || true)
resargs=(); pkgs=cn.ac.ia.iot.healthlibrary
for aar in $all; do
    rel=${aar#"$HOME/.m2/repository/"}; ver=$(basename "$(dirname "$rel")"); art=$(basename "$(dirname "$(dirname "$rel")")")
    grp=$(dirname "$(dirname "$(dirname "$rel")")" | tr '/' '.')
    dir="$out/aar/$grp.$art"
    if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
        rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"; touch "$dir/.done"
    fi
    dest="$out/test-classes"; echo "$compile" | grep -qxF "$aar" && dest="$out/classes"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && { unzip -qq -o "$jar" -x 'META-INF/*' -d "$dest" >/dev/null || [ $? -eq 11 ]; }
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then resargs+=(-S "$dir/res"); fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && [ -f "$dir/R.txt" ] && [ -s "$dir/R.txt" ] && pkgs="$pkgs:$pkg"
done
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${resargs[@]}" "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$pkgs" -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=cn.ac.ia.iot.sportshealth
PROPS
