@echo off
rem Makes zk.p12 (alias 1) from the certificate (.crt) and key (.key) in this folder, with the
rem key store password that the tray and the core server use. Needs openssl on the PATH.
cd /d "%~dp0"
for %%f in (*.crt) do set CRT=%%f
for %%f in (*.key) do set KEY=%%f
openssl pkcs12 -export -in "%CRT%" -inkey "%KEY%" -name 1 -out zk.p12 -passout "pass:<KEY_STORE_PASSWORD>"
