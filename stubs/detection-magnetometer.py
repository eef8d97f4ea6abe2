#!/usr/bin/env python3
"""Stand-in for the magnetometer detection script that BearingIOSDetector runs.

Usage: detection-magnetometer.py <test folder> <model folder> <results file>
Each test row ("S.NO,value,value,...", in the CSV files of the test folder) goes to the location
whose mean vector (from the model folder's .pkl files, as training-magnetometer.py writes them)
is nearest. The results file gets a JSON object: location -> share of the rows, largest first.
"""
import glob
import importlib.util
import json
import os
import pickle
import sys


def load_training():
    here = os.path.dirname(os.path.abspath(__file__))
    spec = importlib.util.spec_from_file_location("training", os.path.join(here, "training-magnetometer.py"))
    module = importlib.util.module_from_spec(spec)
    spec.loader.exec_module(module)
    return module


def main():
    test_folder, model_folder, results_file = sys.argv[1:4]
    model = {}
    for path in glob.glob(os.path.join(model_folder, "*.pkl")):
        with open(path, "rb") as source:
            model.update(pickle.load(source))
    rows = []
    for path in glob.glob(os.path.join(test_folder, "*.csv")):
        rows.extend(load_training().read_rows(path))
    if not model or not rows:
        print("no model or no test rows")
        return 1
    votes = dict.fromkeys(model, 0)
    for row in rows:
        nearest = min(model, key=lambda location: sum((a - b) ** 2 for a, b in zip(row, model[location])))
        votes[nearest] += 1
    shares = sorted(((count / len(rows), location) for location, count in votes.items()), reverse=True)
    with open(results_file, "w") as target:
        json.dump({location: share for share, location in shares}, target)
    return 0


if __name__ == "__main__":
    sys.exit(main())
