#!/bin/sh
# Unpacks every AAR of target/aars into target/aar/NAME and patches its res/ so that Debian's aapt v1 reads it.
set -e
cd "$1"
for f in aars/*.aar; do
  n=$(basename "$f" .aar)
  rm -rf "aar/$n"; mkdir -p "aar/$n"; unzip -qo "$f" -d "aar/$n"
  [ -d "aar/$n/res" ] || continue
  # 1. <id name="x"/> becomes <item type="id" name="x"/>
  find "aar/$n/res" -path '*/values*/*.xml' -exec perl -pi -e 's/<id name=/<item type="id" name=/g' {} +
  # 2. in declare-styleable: no format= on android: attrs, no repeated attrs
  find "aar/$n/res" -path '*/values*/*.xml' -exec perl -0pi -e 's{(<declare-styleable\b.*?</declare-styleable>)}{my $b=$1; my %seen; $b=~s{<attr\b([^>]*?)(/?)>}{my ($a,$e)=($1,$2); $a=~s/\s+format="[^"]*"// if $a=~/name="android:/; "<attr$a$e>"}ge; $b=~s{(\s*<attr\b[^>]*?name="([^"]+)"(?:[^>]*/>|.*?</attr>))}{$seen{$2}++ ? "" : $1}gse; $b}gse' {} +
  # 3. in layouts, "@id/ becomes "@+id/
  find "aar/$n/res" -path '*/layout*/*.xml' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
done
