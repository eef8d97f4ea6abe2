#!/usr/bin/env python3
"""Stand-in for the magnetometer training script that BearingIOSTrainer runs.

Usage: training-magnetometer.py <folder>
The folder holds one <location>.csv per location, rows "S.NO,value,value,..." (a header line is
skipped). The model is each location's mean value vector, pickled to <folder>/model.pkl.
"""
import glob
import os
import pickle
import sys


def read_rows(path):
    """Numeric rows of a CSV file, without their leading serial number."""
    rows = []
    with open(path) as source:
        for line in source:
            cells = [cell.strip() for cell in line.strip().split(",")]
            try:
                values = [float(cell) for cell in cells[1:]]
            except ValueError:
                continue
            if values:
                rows.append(values)
    return rows


def mean(rows):
    return [sum(column) / len(rows) for column in zip(*rows)]


def main():
    folder = sys.argv[1]
    model = {}
    for path in sorted(glob.glob(os.path.join(folder, "*.csv"))):
        rows = read_rows(path)
        if rows:
            model[os.path.splitext(os.path.basename(path))[0]] = mean(rows)
    if len(model) < 2:
        print("need two locations with data, found %d" % len(model))
        return 1
    with open(os.path.join(folder, "model.pkl"), "wb") as target:
        pickle.dump(model, target)
    print("trained %d locations: %s" % (len(model), ", ".join(sorted(model))))
    return 0


if __name__ == "__main__":
    sys.exit(main())
