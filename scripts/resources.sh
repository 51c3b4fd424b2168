#!/usr/bin/env bash
# Run by Maven in generate-sources: aapt links src/main/res with every AAR's resources and writes
# R for the app, its other R packages and each AAR's package (all with the same ids); the
# view-binding classes are generated from the layouts; Robolectric is told where the resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
gen=target/generated-sources
rm -rf $gen/r $gen/binding
mkdir -p $gen/r $gen/binding target/test-classes/com/android/tools
res=() packages=com.obsarex.im.chat:com.obsarex.imsdk:com.obsarex.imsdk.contact:com.obsarex.base:com.lxj.xpopup
for d in target/aars/lib/*; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
done
aapt package -f -m -J $gen/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -F target/resources.ap_ --extra-packages "$packages"
java scripts/ViewBindingGen.java src/main/res src/main/java stubs $gen/binding cn.obsarex.im com.obsarex.im.chat.databinding
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=cn.obsarex.im
PROPS
