#!/bin/bash
# Links the app's resources with those of its AARs into target/resources.ap_, and writes R.java for each package.
set -e
cd "$(dirname "$0")"
T=target L=../android-libs/target/aar-x
rm -rf $T/aar-res $T/generated-sources/r; mkdir -p $T/aar-res $T/generated-sources/r $T/test-classes/com/android/tools
S=(); P=()
for d in $L/*/; do
  [ -d $d/res ] || continue
  n=$(basename $d); cp -r $d/res $T/aar-res/$n
  grep -rl '<id name=' $T/aar-res/$n | xargs -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g'
  grep -rl 'android:lStar' $T/aar-res/$n | xargs -r sed -i '/android:lStar/d'
  grep -rl 'android.support.v7.widget.Toolbar' $T/aar-res/$n | xargs -r sed -i 's/android\.support\.v7\.widget\.Toolbar/androidx.appcompat.widget.Toolbar/g'
  S+=(-S $T/aar-res/$n); P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -A ../src/main/assets -S ../src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages $(IFS=:; echo "${P[*]}:com.applovin.sdk:com.applovin.mediation:io.agora.rtc") \
  -J $T/generated-sources/r -F $T/resources.ap_
echo "android_resource_apk=$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
