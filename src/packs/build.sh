#!/bin/sh
# Builds the built-in packs in src/main/res/raw from the sources here: each folder is a resource
# package (manifest + res) made into a file with aapt, like an APK without code.
cd "$(dirname "$0")"
for pack in */; do
    pack=${pack%/}
    aapt package -f -M $pack/AndroidManifest.xml -S $pack/res \
        -I /usr/share/android-framework-res/framework-res.apk -F ../main/res/raw/$pack.apk || exit 1
done
