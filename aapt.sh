#!/usr/bin/env bash
# Links src/main/res, the manifest and the assets with Debian's aapt2 into target/resources.ap_ (read by
# Robolectric), giving every resource the number that the committed R.java holds.
set -euo pipefail
cd "$(dirname "$0")"
out=target/aapt
mkdir -p "$out"
rjava=src/main/java/com/dorronix/lvdao/R.java
# "TYPE NAME VALUE" for every int of R.java; styleable is not a resource type.
awk '/public static final class /{t=$5} t!="styleable" && /public static final int [A-Za-z0-9_]+ = 0x/{v=$7; sub(/;/,"",v); print t, $5, v}' \
    "$rjava" | sort > "$out/rjava.txt"
# aapt2 names styles with '.' where R.java has '_'.
awk '{n=$2; if ($1=="style") gsub(/_/,".",n); print "com.dorronix.lvdao:" $1 "/" n " = " $3}' "$out/rjava.txt" > "$out/ids.txt"
rm -f "$out/res.zip"
aapt2 compile --dir src/main/res -o "$out/res.zip"
aapt2 link -o target/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk \
    --manifest src/main/AndroidManifest.xml -A src/main/assets \
    --stable-ids "$out/ids.txt" --output-text-symbols "$out/R.txt" "$out/res.zip"
# A name that R.java lacks would get a fresh number: every linked resource must stand in R.java as it is.
awk '$1=="int" && $2!="styleable" {print $2, $3, $4}' "$out/R.txt" | sort > "$out/linked.txt"
extra=$(comm -23 "$out/linked.txt" "$out/rjava.txt")
if [ -n "$extra" ]; then
    echo "resources that R.java does not hold with these numbers:" >&2
    echo "$extra" >&2
    exit 1
fi
