#!/usr/bin/env bash
# Fetches the AARs listed in scripts/aars.txt and unpacks them before Maven reads the app's
# dependencies (Maven puts no AAR on a class path): target/aars/aars.jar holds every classes.jar
# and libs/*.jar; target/aars/lib/<name>/ keeps each AAR's res/ and manifest for aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/aars
if [ -f $out/aars.jar ] && [ $out/aars.jar -nt scripts/aars.txt ]; then exit 0; fi
rm -rf $out
mkdir -p $out/dl $out/lib $out/classes
{
  echo '<project><modelVersion>4.0.0</modelVersion><groupId>cn.obsarex.im</groupId><artifactId>im-aars</artifactId>'
  echo '<version>1.0</version><packaging>pom</packaging><dependencies>'
  grep -v '^#' scripts/aars.txt | while IFS=: read -r g a v; do
    echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>aar</type>"
    echo '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>'
  done
  echo '</dependencies></project>'
} > $out/pom.xml
mvn -B -q -f $out/pom.xml dependency:copy-dependencies -DoutputDirectory="$PWD/$out/dl"
for f in $out/dl/*.aar; do
  d=$out/lib/$(basename "$f" .aar)
  mkdir -p "$d"
  unzip -q -o "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d $out/classes; fi
  done
  # aapt (v1) refuses three things in AAR resources; rewrite them in the unpacked copy.
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  fi
done
(cd $out/classes && rm -rf META-INF && jar cf ../aars.jar .)
rm -rf $out/classes
