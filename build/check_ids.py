"""Fails the build when a resource packed by aapt has another id than a committed R class gives it
(res/values/public.xml pins them)."""
import re, sys

def ids(path):
    out, kind = {}, None
    for line in open(path, encoding="utf-8"):
        m = re.search(r"static final class (\w+)", line)
        if m:
            kind = m.group(1)
        m = re.search(r"static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);", line)
        if m and kind != "styleable":
            out[(kind, m.group(1))] = int(m.group(2), 0)
    return out

packed = ids(sys.argv[1])
bad = [f"{path}: {k}.{n} is {v:#x}, packed as {packed[(k, n)]:#x}"
       for path in sys.argv[2:] for (k, n), v in ids(path).items()
       if (k, n) in packed and packed[(k, n)] != v]
print("\n".join(bad) or "resource ids agree with the committed R classes")
sys.exit(1 if bad else 0)
