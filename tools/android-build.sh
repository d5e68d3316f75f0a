#!/usr/bin/env bash
# Run by the build (generate-sources): turns the AARs of target/aars into class-path classes,
# runs Debian's aapt over the app's and every AAR's resources into R classes and a resource
# package, writes the properties file Robolectric reads, and builds NativeUtils' native library.
# Argument: the JDK's home (for the JNI headers).
set -euo pipefail
cd "$(dirname "$0")/.."
java_home=$1
target=$PWD/target
rm -rf "$target/aar-res" "$target/generated-sources/r" "$target/merged-assets"
mkdir -p "$target/aar-res" "$target/merged-assets" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools" "$target/native"

res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$target/aar-res/$name
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$target/classes"
    fi
    if [ -d "$dir/assets" ]; then
        cp -r "$dir/assets/." "$target/merged-assets"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

cp -r src/main/assets/. "$target/merged-assets"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A "$target/merged-assets" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$target/merged-assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.drarora.cocbasecopy
EOF

gcc -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$target/native/libnative-utils.so" src/main/jni/native-utils.c
