#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R with Debian's aapt (Maven can't read AARs).
# main: target/aars -> target/classes, R for the app and every AAR package, target/resources.ap_
# test: test-only AARs (target/aars-test, not in target/aars) -> target/test-classes
set -euo pipefail
cd "$(dirname "$0")"
T=target
unpack() { # aar, classes dir
    local d=$T/aar-x/$(basename "$1" .aar)
    rm -rf "$d"; mkdir -p "$d" "$2"; unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
    return 0
}
if [ "$1" = test ]; then
    for a in $T/aars-test/*.aar; do
        [ -f "$T/aars/$(basename "$a")" ] || unpack "$a" $T/test-classes
    done
    exit 0
fi
rm -rf $T/merged-assets $T/generated-sources/r; mkdir -p $T/merged-assets $T/generated-sources/r
[ -d src/main/assets ] && cp -r src/main/assets/. $T/merged-assets/
res=(-S src/main/res); pkgs=com.app.devlib
for a in $T/aars/*.aar; do
    unpack "$a" $T/classes
    d=$T/aar-x/$(basename "$a" .aar)
    [ -d "$d/assets" ] && cp -r "$d/assets/." $T/merged-assets/
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res+=(-S "$d/res")
        pkgs+=":$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
    fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A $T/merged-assets \
    --extra-packages "$pkgs" -J $T/generated-sources/r -F $T/resources.ap_
