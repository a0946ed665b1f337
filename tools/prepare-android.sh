#!/usr/bin/env bash
# Build step that Maven has no plugin for: puts the classes of the AARs that Maven copied to target/aar
# on the class path, links the app's and the AARs' resources with Debian's aapt (R.java and the resource
# apk) and writes the config by which Robolectric finds the manifest and the resources.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
target=${1:-$base/target}
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"

# The AARs are unpacked once for each change of the POM.
if [ ! "$target/aar-res/.done" -nt pom.xml ]; then
rm -rf "$target/aar-unpacked" "$target/aar-res"
mkdir -p "$target/aar-res"
packages=()
for scope in main test; do
    classes=$target/classes
    [ "$scope" = test ] && classes=$target/test-classes
    for aar in "$target/aar/$scope"/*.aar; do
        name=$(basename "$aar" .aar)
        [ "$scope" = test ] && [ -e "$target/aar/main/$name.aar" ] && continue
        unpacked=$target/aar-unpacked/$name
        mkdir -p "$unpacked"
        unzip -qo "$aar" -d "$unpacked"
        for jar in "$unpacked/classes.jar" "$unpacked"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
        done
        if [ "$scope" = main ] && [ -d "$unpacked/res" ] && [ -n "$(ls -A "$unpacked/res")" ]; then
            cp -r "$unpacked/res" "$target/aar-res/$name"
            # aapt 1 reads neither <id name="x"/> nor a format on a styleable's android: attribute,
            # and takes no id in a layout before the one that declares it.
            find "$target/aar-res/$name" -path '*/values*' -name '*.xml' -exec sed -i \
                -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
                -e 's/<attr name="\(android:[^"]*\)" format="[^"]*"/<attr name="\1"/g' \
                -e 's/<attr format="[^"]*" name="\(android:[^"]*\)"/<attr name="\1"/g' {} +
            find "$target/aar-res/$name" -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$unpacked/AndroidManifest.xml" | head -1)")
        fi
    done
done
(IFS=:; echo "${packages[*]}") > "$target/aar-res/.done"
fi

resource_dirs=()
for dir in "$target/aar-res"/*/; do
    resource_dirs+=(-S "$dir")
done
extra=$(cat "$target/aar-res/.done")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${resource_dirs[@]}" --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<CONFIG
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=io.solbetor.elfmail
CONFIG
