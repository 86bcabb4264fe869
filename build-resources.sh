#!/bin/sh
# Run by Maven (generate-sources) with the build directory: unpacks the AAR libraries that
# copy-dependencies put in target/aar, puts their classes on the class path (those of test scope,
# which Robolectric brings, on the test class path) and packages the resources with Debian's
# aapt: R.java for the app and each library, and the resource apk Robolectric loads.
set -e
target=$1
res="-S src/main/res"
packages=""

unpack() { # unpacks the AAR $1 beside it and its classes into $2
    dir=${1%.aar}
    mkdir -p "$dir"
    unzip -qo "$1" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$2"; fi
}

for aar in "$target"/aar/test/*.aar; do
    unpack "$aar" "$target/test-classes"
done
for aar in "$target"/aar/main/*.aar; do
    unpack "$aar" "$target/classes"
    if [ -d "$dir/res" ]; then
        res="$res -S $dir/res"
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
    fi
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res \
    --extra-packages "${packages#:}" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
