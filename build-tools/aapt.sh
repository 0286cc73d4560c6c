#!/bin/bash
# Unpacks the AARs (their jars into target/classes); makes the R classes and target/resources.ap_ with Debian's aapt.
set -euo pipefail
t=target m=src/main/AndroidManifest.xml c=target/test-classes/com/android/tools/test_config.properties
[ -f $c ] && [ -z "$(find src/main/res $m $t/aars $0 -newer $c)" ] && exit 0
rm -rf $t/aar $t/res $t/r && mkdir -p $t/aar $t/r $t/classes ${c%/*}
cp -r src/main/res $t/res
pkg() { sed -n 's/.*package="\([^"]*\)".*/\1/p' $1 | head -1; }
S=() P=()
for f in $(tr : ' ' < $t/aars); do
  a=$t/aar/$(basename $f .aar)
  unzip -qo $f -d $a
  for j in $a/classes.jar $a/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $t/classes; done
  [ -d $a/res ] && S+=(-S $a/res)
  p=$(pkg $a/AndroidManifest.xml)  # an R for each library whose code uses one
  [ "$(unzip -p $a/classes.jar | grep -ac "${p//.//}/R\\\$")" = 0 ] || P+=($p)
done
# aapt 1 has no navigation type: graphs become xml resources, and R.navigation copies R.xml.
[ -d $t/res/navigation ] && mkdir -p $t/res/xml && mv $t/res/navigation/* $t/res/xml && rmdir $t/res/navigation
# It also wants plain ids, one attr per styleable, no format on android: attrs, no forward @id refs.
find $t/res $t/aar -path '*/res/*.xml' -print0 | xargs -0 perl -0pi -e '
s/<id name=("[^"]*")\s*\/>/<item type="id" name=$1\/>/g;
s/"\@id\//"\@+id\//g;
s/"\@navigation\//"\@xml\//g;
s{<attr\b[^>]*name="android:[^>]*>}{$&=~s/\s+format="[^"]*"//r}ge;
s{<declare-styleable\b.*?</declare-styleable>}{my%s;$&=~s/\s*<attr name="([^"]+)"[^>]*?\/>/$s{$1}++?"":$&/ger}gse'
aapt package -f -m --auto-add-overlay -M $m -S $t/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/r -F $t/resources.ap_ --extra-packages $(IFS=:; echo "${P[*]}")
app=$(pkg $m)
perl -0pi -e 's/(\n *public static final class )xml( \{.*?\n    \})/$&$1navigation$2/s' $t/r/${app//.//}/R.java
javac -nowarn -d $t/classes $(find $t/r -name '*.java')
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' $PWD/$m $PWD/$t/resources.ap_ $app > $c
