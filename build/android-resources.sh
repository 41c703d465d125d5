#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars, merges their classes into target/aar-classes,
# and runs Debian's aapt over the app's and the AARs' resources: R.java to
# target/generated-sources/r and the resource apk to target/resources.ap_ (read by Robolectric).
set -e
base="$1"
target="$2"
aars="$target/aars"
unpacked="$target/aar-unpacked"
classes="$target/aar-classes"
mkdir -p "$unpacked" "$classes" "$target/generated-sources/r"

stamp=$(ls "$aars")
if [ "$(cat "$classes/.done" 2>/dev/null)" != "$stamp" ]; then
    for aar in "$aars"/*.aar; do
        name=$(basename "$aar" .aar)
        rm -rf "$unpacked/$name"
        mkdir -p "$unpacked/$name"
        unzip -q -o "$aar" -d "$unpacked/$name"
        for jar in "$unpacked/$name"/classes.jar "$unpacked/$name"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
        done
    done
    rm -rf "$classes/META-INF"
    echo "$stamp" > "$classes/.done"
fi

res_args=()
packages=()
for dir in "$unpacked"/*/; do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || [ -s "$dir/R.txt" ]; then
        [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"
