#!/usr/bin/env bash
# Unpacks the AARs of the main class path into target/classes, then has aapt make
# com.welravio.app.shitai.R (and the R of each AAR and apklib that has resources) and the resource table.
set -eu
framework=$1
res_args=() packages=()
bash src/build/unpack-aar.sh target/aar-main target/classes > target/aar-main/res.txt
while read -r res pkg; do
  res_args+=(-S "$res"); packages+=("$pkg")
done < target/aar-main/res.txt
for apklib in target/apklib/*.apklib; do
  lib=${apklib%.apklib}
  rm -rf "$lib" && unzip -qo "$apklib" -d "$lib"
  res_args+=(-S "$lib/res"); packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n 1)")
done
mkdir -p target/generated-sources/r
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -J target/generated-sources/r \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -I "$framework" \
  -F target/resources.ap_
# Manifest.java of the app's package is a first-commit file: aapt's copies (from the JPush permission) go.
find target/generated-sources/r -name Manifest.java -delete
