# Resource step: unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their
# classes into target/classes, runs aapt over the app's res/ and theirs to write R for every
# package, and tells Robolectric where the manifest and the resource apk are.
set -e
T=target; mkdir -p $T/generated-sources/r $T/classes/com/android/tools $T/aar
S=""; P=""
for f in $T/aars/*.aar; do
  d=$T/aar/$(basename $f .aar); rm -rf $d; mkdir -p $d; (cd $d && unzip -qo ../../../$f)
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -qo ../../$d/classes.jar -x 'META-INF/*')
  [ -d $d/res ] && S="$S -S $d/res"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); [ -n "$pkg" ] && P="$P:$pkg"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages ${P#:}:com.garvinor.baselibrary -F $T/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" "com.garvinor.longnan" > $T/classes/com/android/tools/test_config.properties
