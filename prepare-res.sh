#!/usr/bin/env bash
# Unpacks the AARs (and the apklib) that Maven copied into target/aar, puts their classes on the
# class path (target/classes) and makes R with Debian's aapt from the app's and the libraries' res.
set -e
cd "$(dirname "$0")"
T=target; A=$T/aar
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=(-S src/main/res); pkgs=()
for f in $A/*.aar $A/*.apklib; do
  [ -e "$f" ] || continue
  d=${f%.*}
  [ -d "$d" ] || unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  [ "${f%.aar}" != "$f" ] && for j in "$d"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d $T/classes; done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ -d "$d/res" ] && pkgs+=("$p")
done
rm -rf $T/classes/META-INF
# Of the apklib's sources, only the circle indicator that the app uses (its old bundled support jar is left out)
mkdir -p $T/generated-sources/vpi/com/viewpagerindicator
cp $A/com.viewpagerindicator.library/src/com/viewpagerindicator/{CirclePageIndicator,PageIndicator}.java $T/generated-sources/vpi/com/viewpagerindicator/
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
P
