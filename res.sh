#!/bin/sh
# AAR resources + the app's res/ -> Debian aapt: R.java for the app, the other R packages the code
# names and every AAR package (all with the same final ids), plus the resource apk Robolectric loads.
# usage: res.sh AAR_DIR FRAMEWORK_RES APP_MANIFEST APP_RES GEN_DIR APK ALIAS_PKGS(a:b) ASSETS
set -e
aars=$1 android=$2 manifest=$3 appres=$4 gen=$5 apk=$6 pkgs=$7 assets=$8
# up to date: nothing newer than the apk among the AARs, the manifest, the app's res/ and assets/
[ -f "$apk" ] && [ -d "$gen" ] && [ -z "$(find "$aars"/*.aar "$manifest" "$appres" "$assets" -newer "$apk" 2>/dev/null | head -n1)" ] && exit 0
rm -rf "$gen"; mkdir -p "$gen"
S=
for d in "$aars"/*.aar.x; do
  [ -d "$d/res" ] || continue
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)"
  # aapt 1 can't read what aapt2 wrote, nor attributes newer than the framework-res it links
  # against (API 29): these edits are idempotent. A styleable's android:lStar becomes the app's attr
  # android_lStar (res/values/attrs.xml), so androidx.core still finds its ..._android_lStar index
  find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's/<id name="([^"]*)"\/>/<item type="id" name="\1"\/>/g' \
    -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
    -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar"\/>/g' \
    -e '/<attr name="android:lStar"\/>/d' \
    -e '/<item name="android:lStar">/d' {} +
  find "$d/res" -name '*.xml' -exec sed -i -E 's/ android:lStar="[^"]*"//g' {} +
  find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
  S="$S -S $d/res"
done
A=; [ -d "$assets" ] && A="-A $assets"
aapt package -f -m -J "$gen" -M "$manifest" -S "$appres" $S $A -I "$android" \
  --auto-add-overlay --extra-packages "${pkgs#:}" -F "$apk"
# drop the javadoc of the R.java copies (halves javac's time)
find "$gen" -name R.java -exec perl -0pi -e 's#/\*.*?\*/##gs; s/\n\s*\n/\n/g' {} +
