#!/bin/sh
# Prepares what the Maven build needs before it starts: fetches the Android libraries (AARs),
# joins their classes into target/aar/aar-classes.jar, and runs Debian's aapt over the app's and
# the libraries' resources to make the R classes and the resource apk that Robolectric loads.
set -e
cd "$(dirname "$0")"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
OUT=target/aar
APPS=com.zenreren.ai.test.base:com.zenreren.ai.test.examination:com.zenreren.ai.test.gallery:com.zenreren.ai.test.question.bank:com.zenreren.ai.test.remind:com.zenreren.ai.test.score.mark:com.zenreren.ai.test.student:com.zenreren.ai.test.subject:com.zenreren.ai.test.teacher:com.zenreren.cpbase.authentication:com.zenreren.cpk12.umengpush

if [ ! -f "$OUT/aar-classes.jar" ]; then
  rm -rf "$OUT"
  (cd aar && mvn -q -B dependency:copy-dependencies -DoutputDirectory=../target/aars)
  mkdir -p "$OUT/classes" "$OUT/test-classes"
  for f in target/aars/*.aar; do
    name=$(basename "$f" .aar)
    mkdir -p "$OUT/lib/$name"
    unzip -q -o "$f" -d "$OUT/lib/$name"
    case "$name" in
      monitor-*) dest="$OUT/test-classes" ;;
      *) dest="$OUT/classes" ;;
    esac
    for jar in "$OUT/lib/$name/classes.jar" "$OUT/lib/$name"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$dest" && unzip -qq -o "../../../$jar" -x "META-INF/*" 2>/dev/null || true)
    done
  done
  (cd "$OUT/classes" && jar cf ../aar-classes.jar .)
  (cd "$OUT/test-classes" && jar cf ../aar-test-classes.jar .)
fi

RES=""
EXTRA=$APPS
for dir in "$OUT"/lib/*; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES="$RES -S $dir/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    EXTRA="$EXTRA:$pkg"
  fi
done
exec 9>target/aapt.lock
flock 9
rm -rf target/generated-sources/r.tmp
mkdir -p target/generated-sources/r.tmp target/test-config/com/android/tools
ASSETS=""
[ -d src/main/assets ] && ASSETS="-A src/main/assets"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res $RES $ASSETS \
  -I "$FRAMEWORK" -J target/generated-sources/r.tmp -F target/resources.ap_.tmp --extra-packages "$EXTRA"
rm -rf target/generated-sources/r
mv target/generated-sources/r.tmp target/generated-sources/r
mv target/resources.ap_.tmp target/resources.ap_
cat > target/test-config/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(pwd)/target/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.zenreren.ai.test.room
PROPS
