#!/usr/bin/env bash
# Called by the build (pom.xml, generate-sources) with the target directory. Maven puts no AAR on
# a class path, so this unpacks the AARs that it copied to target/aar: their classes go into
# target/classes, their resources into Debian's aapt, which writes R for the app and for each
# library package (target/generated-sources/r) and the packaged resources that Robolectric loads
# (target/resources.ap_).
set -euo pipefail
target=$1
root=$(dirname "$(readlink -f "$0")")
cd "$target"
rm -rf aar-unpacked generated-sources/r
mkdir -p aar-unpacked generated-sources/r classes
res=() packages=()
for aar in aar/*.aar; do
    dir=aar-unpacked/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d classes; fi
    done
    rm -rf classes/META-INF classes/module-info.class
    if [ -d "$dir/res" ]; then
        # Debian's aapt wants the long form of an id item.
        find "$dir/res" -path '*/values*' -name '*.xml' \
            -exec sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$root/src/main/res" "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J generated-sources/r -F resources.ap_
