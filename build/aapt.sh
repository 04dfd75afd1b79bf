#!/usr/bin/env bash
# Run by Maven (generate-sources) from the project root, after the AARs are copied to target/aar
# and target/aar-test. Unpacks them, puts their classes on the class path and links the resources
# with aapt, writing R.java for the app (as com.dravitro.ilank.raanana.R) and for each library.
set -euo pipefail
shopt -s nullglob
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

unpack() { # $1 aar file, $2 where its classes go
  local d="${1%.aar}"
  rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "$1")
  if [ -f "$d/classes.jar" ]; then (cd "$2" && jar xf "$d/classes.jar"); fi
}

for f in "$T"/aar-test/*.aar; do unpack "$f" "$T/test-classes"; done

res=() pkgs=()
for f in "$T"/aar/*.aar; do
  unpack "$f" "$T/classes"
  d="${f%.aar}"
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    # The first commit holds this package's R class itself.
    [ "$p" = androidx.lifecycle.viewmodel.savedstate ] || pkgs+=("$p")
  fi
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$FRAMEWORK" --custom-package com.dravitro.ilank.raanana --extra-packages "$extra" \
  -F "$T/resources.ap_" -J "$T/generated-sources/r"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.dravitro.ilank.raanana
EOF
