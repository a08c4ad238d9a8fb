#!/usr/bin/env bash
# Fetches the viewers' third-party scripts from the npm registry into the build:
# <target>/generated-res/raw (R.raw.*) and <target>/generated-assets (file:///android_asset/).
# Usage: build/vendor.sh <target dir>
set -euo pipefail
target=$(cd "$1" && pwd)
work=$target/vendor
raw=$target/generated-res/raw
assets=$target/generated-assets
mkdir -p "$work" "$raw" "$assets"

# unpack NAME@VERSION into $work/<dir>/package
fetch() {
  local spec=$1 dir=$2
  if [ ! -d "$work/$dir/package" ]; then
    rm -rf "$work/$dir"; mkdir -p "$work/$dir"
    (cd "$work/$dir" && npm pack --silent "$spec" > name.txt && tar xzf "$(cat name.txt)")
  fi
}

fetch jquery@1.12.4 jquery
fetch tablesorter@2.31.3 tablesorter
fetch pdfjs-dist@1.10.100 pdfjs
fetch @highlightjs/cdn-assets@10.7.3 hljs

cp "$work/jquery/package/dist/jquery.min.js" "$raw/jquery_min.js"
cp "$work/tablesorter/package/dist/js/jquery.tablesorter.min.js" "$raw/jquery_tablesorter.js"
cp "$work/pdfjs/package/build/pdf.js" "$assets/pdf.js"
cp "$work/pdfjs/package/build/pdf.worker.js" "$assets/pdf.worker.js"
cp "$work/pdfjs/package/web/compatibility.js" "$assets/compatibility.js"
cp "$work/hljs/package/highlight.min.js" "$assets/highlight.js"
cp "$work/hljs/package/styles/default.min.css" "$assets/highlight_default.css"

# RecordAudioActivity's LCD font: a font the machine has (Debian fonts-dejavu-core) under the asset's name
mkdir -p "$assets/fonts"
cp /usr/share/fonts/truetype/dejavu/DejaVuSansMono.ttf "$assets/fonts/schim-lcd.ttf"

# the in-page search script (R.raw.search) is also the asset search.js that the viewers' pages link
cp "$(dirname "$0")/../src/main/res/raw/search.js" "$assets/search.js"
