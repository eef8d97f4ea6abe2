#!/usr/bin/env python3
"""Stand-in for the clustering script that BearingTrainer runs for server-triggered training.

Usage: ArbitraryClustering.py <clusters> <output folder> <site> <companyId>
Reads the site's sensors and each location's fingerprint (a GridFS file named by the location's
locationDataFileName, "S.NO,source,..." then one row per sample) from MongoDB as the storage part
keeps them: database MONGODB_DATABASE (default "bearing"), "_<companyId>" appended when given, on
MONGODB_HOST (default 127.0.0.1) and MONGODB_PORT (default 27017). Each location becomes its mean
vector over the site's sources (WiFi, then magnetometer, then BLE; -100 where a source is
missing), and plain k-means groups the locations. Writes to the output folder:
  cluster.txt       {"<cluster>": [location, ...]}
  cluster_mean.txt  {"<cluster>": [mean per source, ...]}
"""
import json
import os
import sys

import gridfs
from pymongo import MongoClient

ORDER = ["ST_WIFI", "ST_MAGNETO", "ST_BLE"]
MISSING = -100.0


def fingerprint_means(text, sources):
    lines = [line.strip() for line in text.splitlines() if line.strip()]
    if len(lines) < 2:
        return None
    header = [cell.strip() for cell in lines[0].split(",")]
    columns = {source: [] for source in header[1:]}
    for line in lines[1:]:
        cells = line.split(",")
        for source, cell in zip(header[1:], cells[1:]):
            columns[source].append(float(cell))
    return [sum(columns[s]) / len(columns[s]) if columns.get(s) else MISSING for s in sources]


def distance(a, b):
    return sum((x - y) ** 2 for x, y in zip(a, b))


def kmeans(vectors, k):
    names = sorted(vectors)
    k = max(1, min(k, len(names)))
    # Start from the locations farthest apart, one after another.
    centres = [vectors[names[0]]]
    while len(centres) < k:
        centres.append(max((vectors[n] for n in names), key=lambda v: min(distance(v, c) for c in centres)))
    for _ in range(100):
        groups = [[] for _ in centres]
        for name in names:
            groups[min(range(len(centres)), key=lambda i: distance(vectors[name], centres[i]))].append(name)
        groups = [g for g in groups if g]
        new_centres = [[sum(col) / len(g) for col in zip(*(vectors[n] for n in g))] for g in groups]
        if new_centres == centres:
            break
        centres = new_centres
    return groups, centres


def main():
    clusters, output, site_name, company = int(sys.argv[1]), sys.argv[2], sys.argv[3], sys.argv[4]
    database = os.environ.get("MONGODB_DATABASE", "bearing") + ("_" + company if company else "")
    client = MongoClient(os.environ.get("MONGODB_HOST", "127.0.0.1"), int(os.environ.get("MONGODB_PORT", "27017")))
    db = client[database]
    site = db.site.find_one({"siteName": site_name})
    if site is None:
        print("no site " + site_name)
        return 1
    sources = []
    for sensor_type in ORDER:
        for sensor in db.sensor.find({"siteId": site["siteId"], "sensorType": sensor_type}):
            sources.extend(item["sourceId"] for item in sensor.get("snapShotItemList", []))
    files = gridfs.GridFS(db)
    vectors = {}
    for location in db.location.find({"siteId": site["siteId"]}):
        stored = files.find_one({"filename": location.get("locationDataFileName")})
        means = stored and fingerprint_means(stored.read().decode("utf-8"), sources)
        if means:
            vectors[location["locationName"]] = means
    if not vectors:
        print("no fingerprints for site " + site_name)
        return 1
    groups, centres = kmeans(vectors, clusters)
    with open(os.path.join(output, "cluster.txt"), "w") as target:
        json.dump({str(i): group for i, group in enumerate(groups)}, target)
    with open(os.path.join(output, "cluster_mean.txt"), "w") as target:
        json.dump({str(i): centre for i, centre in enumerate(centres)}, target)
    print("%d locations in %d clusters" % (len(vectors), len(groups)))
    return 0


if __name__ == "__main__":
    sys.exit(main())
