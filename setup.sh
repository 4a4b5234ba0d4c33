#!/bin/bash
# Installs the outside programs the project runs (MiniSat, Graphviz dot) and the /ram folder it writes to.
set -e
apt-get update
apt-get install -y minisat graphviz
mkdir -p /ram
